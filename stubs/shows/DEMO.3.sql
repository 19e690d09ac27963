INSERT INTO SHOW_DB.exhibitor VALUES (3, 'Cloud Cafe', 'C2');
