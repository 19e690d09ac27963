CREATE TABLE cfg_detail(show_id TEXT, type INTEGER, sub_type INTEGER, active INTEGER, title TEXT);
INSERT INTO cfg_detail VALUES ('DEMO', 308, 1, 1, 'Demo Expo|3');
CREATE TABLE show(show_id TEXT, public_url TEXT);
INSERT INTO show VALUES ('DEMO', 'https://demo-expo.example/');
CREATE TABLE exhibitor(id INTEGER PRIMARY KEY, name TEXT, booth TEXT);
INSERT INTO exhibitor VALUES (1, 'Acme Tools', 'A1'), (2, 'Bright Signs', 'B4');
