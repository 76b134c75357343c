#!/usr/bin/env python3
"""Stand-in for the warehouse print bridge, which can't be had here (standard library only).

It takes the app's print jobs the way the bridge does: POST /print with JSON fields profile,
print_type, orientation, url and title. It fetches the document at url, keeps it as a spool file
and answers 200 with JSON whose "queue" is the label or the A4 queue, chosen by print_type. A bad
request, or a url it can't fetch, gets an error status with a short text. It prints nothing on
paper.

    python3 stubs/print_bridge.py --port 8088 --spool target/spool
"""
import argparse
import itertools
import json
import os
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FIELDS = ("profile", "print_type", "orientation", "url", "title")
LABEL_QUEUE, A4_QUEUE = "label", "a4"


def queue_for(print_type):
    """Label stickers go to the label printer, sheets and instructions to A4."""
    if print_type.startswith(("label", "mp_sticker")):
        return LABEL_QUEUE
    return A4_QUEUE


class PrintHandler(BaseHTTPRequestHandler):
    spool = "spool"
    numbers = itertools.count(1)

    def reply(self, status, body, kind="text/plain; charset=utf-8"):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.split("?")[0] != "/print":
            return self.reply(404, "unknown path")
        try:
            length = int(self.headers.get("Content-Length") or 0)
            job = json.loads(self.rfile.read(length).decode("utf-8"))
        except (ValueError, UnicodeDecodeError):
            return self.reply(400, "body is not JSON")
        if not isinstance(job, dict):
            return self.reply(400, "body is not a JSON object")
        missing = [f for f in FIELDS if not isinstance(job.get(f), str) or not job[f].strip()]
        if missing:
            return self.reply(400, "missing fields: " + ", ".join(missing))
        if job["orientation"] not in ("portrait", "landscape"):
            return self.reply(400, "orientation must be portrait or landscape")
        if not job["url"].startswith(("http://", "https://")):
            return self.reply(400, "url must be http or https")
        try:
            with urllib.request.urlopen(job["url"], timeout=30) as response:
                document = response.read()
        except (OSError, ValueError) as e:
            return self.reply(502, "can't fetch url: %s" % e)
        queue = queue_for(job["print_type"])
        number = next(self.numbers)
        os.makedirs(self.spool, exist_ok=True)
        path = os.path.join(self.spool, "%05d-%s.bin" % (number, queue))
        with open(path, "wb") as f:
            f.write(document)
        answer = {"queue": queue, "job": number, "spool": path, "bytes": len(document),
                  "profile": job["profile"], "title": job["title"]}
        self.reply(200, json.dumps(answer, ensure_ascii=False), "application/json; charset=utf-8")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8088)
    parser.add_argument("--spool", default="spool", help="folder for the spool files")
    args = parser.parse_args()
    PrintHandler.spool = args.spool
    server = ThreadingHTTPServer(("127.0.0.1", args.port), PrintHandler)
    print("print bridge stand-in on 127.0.0.1:%d, spool %s" % (server.server_port, args.spool), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
