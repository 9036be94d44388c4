#!/usr/bin/env python3
"""Stand-in for the print service's REST server (the app's host; the real one can't be had here).

Python standard library only. State lives in memory, seeded from seed.json beside this file, and
every route of the app's MobileApi is served under /api with the JSON names of the app's models.
    python3 stubs/server.py [--port 8080]
"""
import argparse, email.parser, email.policy, json, os, re, secrets, threading, time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

PAGE_SIZE = 5
MAX_WRONG_PINS, LOCK_SECONDS = 5, 60

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as f:
    STATE = json.load(f)
USERS = {u["identifier"]: u for u in STATE["users"]}
TOKENS, WRONG, LOCK = {}, {}, threading.Lock()
NEXT_ID = [1000]


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def profile(u):
    return {k: u[k] for k in ("tenantId", "tenantName", "userName", "displayName", "email")} | {"orgCode": STATE["orgCode"]}


def public(job):
    return {k: v for k, v in job.items() if k != "owner"}


def pdf_pages(data):
    return max(1, len(re.findall(rb"/Type\s*/Page(?![a-zA-Z])", data)))


def count_pages(user, printer, pages):
    """Adds pages to the user's quota and to that printer's account (made when missing)."""
    q = user["quota"]
    q["usedPages"] += pages
    if printer:
        acc = next((a for a in q["accounts"] if a["printerName"] == printer), None)
        if acc is None:
            acc = {"printerName": printer, "pageCount": 0, "pcPageCount": 0, "pageLimit": 0, "isBlocked": False}
            q["accounts"].append(acc)
        acc["pageCount"] += pages


def add_history(user, name, printer, pages, color, duplex, source):
    NEXT_ID[0] += 1
    STATE["history"].append({"id": NEXT_ID[0], "owner": user["identifier"], "documentName": name, "printerName": printer,
                             "pageCount": pages, "isColor": color, "isDuplex": duplex, "decision": "allow",
                             "receivedAt": now(), "source": source})


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body=None):
        data = b"" if body is None else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def user(self):
        auth = self.headers.get("Authorization", "")
        return TOKENS.get(auth[7:]) if auth.startswith("Bearer ") else None

    def do_GET(self): self.route("GET")
    def do_POST(self): self.route("POST")
    def do_DELETE(self): self.route("DELETE")

    def route(self, method):
        url = urlparse(self.path)
        path = url.path.rstrip("/")
        with LOCK:
            if method == "POST" and path == "/api/auth/login":
                return self.login()
            user = self.user()
            if user is None:
                return self.send(401, {"error": "unauthorized"})
            held = re.fullmatch(r"/api/findme/jobs/([^/]+)(/release)?", path)
            if method == "GET" and path == "/api/me":
                return self.send(200, profile(user))
            if method == "GET" and path == "/api/quota":
                q = user["quota"]
                return self.send(200, q | {"displayName": user["displayName"], "userName": user["userName"],
                                           "remaining": max(0, q["allowedPages"] - q["usedPages"])})
            if method == "GET" and path == "/api/jobs":
                mine = sorted((j for j in STATE["history"] if j["owner"] == user["identifier"]),
                              key=lambda j: (j["receivedAt"], j["id"]), reverse=True)
                page = max(1, int(parse_qs(url.query).get("page", ["1"])[0]))
                pages = max(1, -(-len(mine) // PAGE_SIZE))
                part = mine[(page - 1) * PAGE_SIZE: page * PAGE_SIZE]
                return self.send(200, {"jobs": [public(j) for j in part], "page": page, "pages": pages, "total": len(mine)})
            if method == "GET" and path == "/api/findme/jobs":
                return self.send(200, [public(j) for j in STATE["held"] if j["owner"] == user["identifier"]])
            if held and method in ("POST", "DELETE") and bool(held.group(2)) == (method == "POST"):
                return self.held_job(user, held.group(1), release=method == "POST")
            if method == "GET" and path == "/api/printers":
                return self.send(200, STATE["printers"])
            if method == "GET" and path == "/api/sites":
                return self.send(200, STATE["sites"])
            if method == "POST" and path == "/api/jobs/upload":
                return self.upload(user)
            self.send(404, {"error": "not found"})

    def login(self):
        try:
            req = json.loads(self.body() or b"{}")
        except ValueError:
            return self.send(400, {"error": "bad json"})
        ident = str(req.get("identifier", ""))
        locked_until = WRONG.get(ident, (0, 0))[1]
        if locked_until > time.time():
            return self.send(429, {"error": "too many attempts"})
        u = USERS.get(ident)
        if req.get("orgCode") != STATE["orgCode"] or u is None or req.get("pin") != u["pin"]:
            wrong = WRONG.get(ident, (0, 0))[0] + 1
            WRONG[ident] = (0, time.time() + LOCK_SECONDS) if wrong >= MAX_WRONG_PINS else (wrong, 0)
            return self.send(401, {"error": "wrong credentials"})
        WRONG.pop(ident, None)
        token = secrets.token_urlsafe(24)
        TOKENS[token] = u
        self.send(200, {"access_token": token, "user": profile(u)})

    def held_job(self, user, job_id, release):
        job = next((j for j in STATE["held"] if str(j["id"]) == job_id and j["owner"] == user["identifier"]), None)
        if job is None:
            return self.send(404, {"error": "no such job"})
        printer = job["printerName"]
        if release:
            try:
                printer = json.loads(self.body() or b"{}").get("printerName") or printer
            except ValueError:
                return self.send(400, {"error": "bad json"})
        else:
            self.body()
        STATE["held"].remove(job)
        if release:
            add_history(user, job["documentName"], printer, job["pageCount"], job["isColor"], job["isDuplex"], "Find-Me")
            count_pages(user, printer, job["pageCount"])
        self.send(204)

    def upload(self, user):
        raw = self.body()
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + self.headers.get("Content-Type", "").encode() + b"\r\n\r\n" + raw)
        if not msg.is_multipart():
            return self.send(400, {"error": "multipart expected"})
        parts = {p.get_param("name", header="content-disposition"): p for p in msg.iter_parts()}
        file = parts.get("file")
        if file is None:
            return self.send(400, {"error": "file missing"})
        data, name = file.get_payload(decode=True) or b"", file.get_filename() or "document"
        field = lambda k: (parts[k].get_payload(decode=True) or b"").decode() if k in parts else None
        if data.startswith(b"%PDF"):
            pages = pdf_pages(data)
        elif data.startswith(b"\x89PNG") or data.startswith(b"\xff\xd8"):
            pages = 1
        else:
            return self.send(415, {"error": "only PDF, JPEG and PNG"})
        printer = field("printerName")
        add_history(user, name, printer, pages, field("color") == "true", field("duplex") == "true", "Upload")
        count_pages(user, printer, pages)
        self.send(201, {"pages": pages})


if __name__ == "__main__":
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8080)
    port = ap.parse_args().port
    print(f"print service stand-in on http://127.0.0.1:{port}/api", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
