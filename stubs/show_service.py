#!/usr/bin/env python3
"""Stand-in for the show web service, which can't be had here.
Serves shows/<SHOW>.sql built into a zipped SQLite database for sync_number -1 and
shows/<SHOW>.<n>.sql as sync file n; 404 when there is none.
Usage: python3 stubs/show_service.py PORT"""
import http.server, io, os, sqlite3, sys, tempfile, urllib.parse, zipfile

SHOWS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "shows")


def zipped_db(sql):
    with tempfile.TemporaryDirectory() as folder:
        path = os.path.join(folder, "show.sqlite")
        db = sqlite3.connect(path)
        db.executescript(sql)
        db.close()
        out = io.BytesIO()
        with zipfile.ZipFile(out, "w") as archive:
            archive.write(path, "show.sqlite")
        return out.getvalue()


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        query = urllib.parse.parse_qs(urllib.parse.urlparse(self.path).query)
        show, number = query["show_key"][0], int(query["sync_number"][0])
        name = os.path.join(SHOWS, f"{show}.sql" if number == -1 else f"{show}.{number}.sql")
        if not os.path.isfile(name):
            return self.send_error(404)
        with open(name) as f:
            sql = f.read()
        body = zipped_db(sql) if number == -1 else sql.encode()
        self.send_response(200)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


http.server.ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
