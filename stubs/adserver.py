#!/usr/bin/env python3
"""Stand-in for the Corona Ads ad server, which cannot be reached here.

Serves the three endpoints the library calls (Constants.URLs) on 127.0.0.1 from the data file
adserver.json beside this script, keyed by app key:
  /v3/init.json    the key's placements, waterfall and networks
  /v2/ad.json      the placement's ad, or 404 when it has none
  /v2/beacon.json  success; each beacon is printed as one line
An unknown key gets 403.  Usage: python3 stubs/adserver.py PORT
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "adserver.json")


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, headers=()):
        data = json.dumps(body).encode()
        self.send_response(status)
        # The library matches this header's name and value exactly.
        self.send_header("Content-Type", "application/json")
        for name, value in headers:
            self.send_header(name, value)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with open(DATA) as f:
            app = json.load(f).get(query.get("api_key", ""))
        if url.path == "/v2/beacon.json":
            print("beacon event=%s placement=%s network=%s" % (
                query.get("event"), query.get("placement"), query.get("network", "")), flush=True)
        if app is None:
            return self.reply(403, {"status": "error", "message": "unknown app key"})
        if url.path == "/v3/init.json":
            placements = [{k: v for k, v in p.items() if k != "ad"} for p in app["placements"]]
            return self.reply(200, {"status": "success", "data": {
                "placements": placements, "waterfall": app["waterfall"],
                "networks": app["networks"]}})
        if url.path == "/v2/ad.json":
            ad = next((p.get("ad") for p in app["placements"]
                       if p["slug"] == query.get("placement")), None)
            if ad is None:
                return self.reply(404, {"status": "error", "message": "no ad"})
            data = {k: v for k, v in ad.items() if k != "network_ident"}
            return self.reply(200, {"status": "success", "data": data},
                              [("X-Network-Ident", ad.get("network_ident", ""))])
        if url.path == "/v2/beacon.json":
            return self.reply(200, {"status": "success"})
        self.reply(404, {"status": "error", "message": "not found"})

    def log_message(self, fmt, *args):
        pass  # only beacons are printed


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("ad server stand-in on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
