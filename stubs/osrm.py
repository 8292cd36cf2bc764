#!/usr/bin/env python3
"""Stand-in for the OSRM route server that ui/components/Routing.kt asks (stdlib only).

Answers /route/v1/driving/{lon},{lat};{lon},{lat} with a GeoJSON route from the first point to the
second: a straight line cut into ten legs, in the format that Routing parses.

    python3 stubs/osrm.py [port]
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8791
NUMBER = r"(-?\d+(?:\.\d+)?)"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        m = re.fullmatch(r"/route/v1/driving/%s,%s;%s,%s" % ((NUMBER,) * 4), self.path.split("?")[0])
        if m is None:
            code, body = 400, {"code": "InvalidUrl", "message": "Expected two lon,lat points."}
        else:
            lon1, lat1, lon2, lat2 = map(float, m.groups())
            line = [[lon1 + (lon2 - lon1) * i / 10, lat1 + (lat2 - lat1) * i / 10] for i in range(11)]
            code, body = 200, {"code": "Ok", "routes": [{"geometry": {"type": "LineString", "coordinates": line}}]}
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
