#!/usr/bin/env python3
"""Stand-in for the rides backend that data/Api.kt calls (a small working replacement, stdlib only).

Serves the endpoints that the app calls, on localhost, computing its answers from the requests and
from a JSON data file (drivers with rates, vehicle and payments; rides; banned rider keys) that it
loads at start, so a ride in any status can be set up by editing that file: a ride there without a
"riderKey" goes to the first rider whose app lists its rides.

    python3 stubs/backend.py [port] [data.json]
"""
import json
import re
import sys
import uuid
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8790
DATA = json.loads(Path(sys.argv[2] if len(sys.argv) > 2 else Path(__file__).with_name("data.json")).read_text())
REQUIRED = ["riderName", "riderMobile", "pickup", "dropoff", "km", "minutes"]


def iso(t):
    return t.astimezone(timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.000Z")


def now():
    return datetime.now(timezone.utc)


def platform(r, km, minutes):
    return max(r["minFare"], r["flagfall"] + r["bookingFee"] + r["perKm"] * km + r["perMin"] * minutes)


def driver_fare(rates, km, minutes):
    """The driver's own metered fare, capped to beat the cheaper platform by its beat percentage."""
    own = max(rates["minFare"], rates["flagfall"] + rates["perKm"] * km + rates["perMin"] * minutes)
    cheaper = min(platform(DATA["config"]["uber"], km, minutes), platform(DATA["config"]["didi"], km, minutes))
    return round(min(own, cheaper * (1 - max(12.0, rates["beatPercent"]) / 100)), 1)


def public(d):
    return {k: d[k] for k in ("slug", "name", "mobile", "vehicle", "rates", "payments", "online") if k in d}


def expire(ride):
    """A search that outlives its wait ends with no driver."""
    if ride["status"] == "offered" and ride.get("searching") and ride.get("waitUntil", "") < iso(now()):
        ride.update(status="no_driver", searching=False)
    return ride


def shown(ride):
    return {k: v for k, v in expire(ride).items() if k not in ("riderKey", "hidden", "flagReason")}


def create(key, body):
    missing = [f for f in REQUIRED if body.get(f) in (None, "")] + ([] if "slug" in body else ["slug"])
    if missing:
        return 400, {"error": "Missing " + ", ".join(missing) + "."}
    slug = body["slug"]
    drivers = [d for d in DATA["drivers"] if d["slug"] == slug] if slug else \
        [d for d in DATA["drivers"] if d.get("online")]
    if not drivers:
        return (404, {"error": "No driver has that link."}) if slug else (409, {"error": "No drivers are online."})
    km, minutes = float(body["km"]), float(body["minutes"])
    fare = min(driver_fare(d["rates"], km, minutes) for d in drivers)
    wait = body.get("waitMinutes") or 15
    ride = {
        "id": uuid.uuid4().hex[:12], "riderKey": key, "status": "offered", "searching": not slug,
        "pickup": body["pickup"], "dropoff": body["dropoff"], "km": km, "minutes": minutes,
        "scheduledAt": body.get("scheduledAt") or "", "fare": fare,
        "estimateA": round(platform(DATA["config"]["uber"], km, minutes), 2),
        "estimateB": round(platform(DATA["config"]["didi"], km, minutes), 2),
        "waitMinutes": wait, "waitUntil": iso(now() + timedelta(minutes=wait)) if not slug else "",
        "offerExpiresAt": iso(now() + timedelta(minutes=wait)), "createdAt": iso(now()),
    }
    for end in ("pickup", "dropoff"):
        if body.get(end + "Lat") is not None and body.get(end + "Lon") is not None:
            ride[end + "At"] = {"lat": body[end + "Lat"], "lon": body[end + "Lon"]}
    if slug:
        d = drivers[0]
        ride["driver"] = {"slug": d["slug"], "name": d.get("name", ""), "mobile": d.get("mobile", ""),
                          "vehicle": d.get("vehicle")}
        if d["payments"].get("crypto") and d.get("btcAddress"):
            ride["cryptoQuote"] = {"coin": "BTC", "amount": round(fare / DATA["prices"]["btc"], 8), "address": d["btcAddress"]}
    DATA["rides"].append(ride)
    return 200, {"ride": shown(ride)}


def act(key, body):
    ride = next((r for r in DATA["rides"] if r["id"] == body.get("id") and r["riderKey"] == key), None)
    if ride is None:
        return 404, {"error": "Ride not found."}
    action, minutes = body.get("action"), body.get("minutes")
    if action == "cancel":
        if not ride_open(ride):
            return 409, {"error": "This ride has already ended."}
        ride.update(status="cancelled", searching=False, cancelledBy="rider")
    elif action in ("retry", "extend"):
        if action == "extend" and not (ride["status"] == "offered" and ride.get("searching")):
            return 409, {"error": "This ride isn't searching."}
        wait = minutes or ride.get("waitMinutes", 15)
        start = datetime.fromisoformat(ride["waitUntil"].replace("Z", "+00:00")) if action == "extend" else now()
        ride.update(status="offered", searching=True, waitMinutes=wait if action == "retry" else ride["waitMinutes"] + wait,
                    waitUntil=iso(start + timedelta(minutes=wait)))
    elif action == "paid":
        if not body.get("method"):
            return 400, {"error": "Missing method."}
        ride["paidVia"] = body["method"]
        if body["method"] == "crypto":
            ride["payCheck"] = {"state": "pending"}
    elif action == "hide":
        ride["hidden"] = True
    elif action == "flag":
        if len(body.get("reason", "").strip()) < 10:
            return 400, {"error": "Please describe what happened."}
        ride.update(flagged=True, flagReason=body["reason"])
    else:
        return 400, {"error": "Unknown action."}
    return 200, {"ride": shown(ride)}


def ride_open(ride):
    return ride["status"] in ("offered", "accepted", "arrived", "onboard", "no_driver")


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def key(self):
        auth = self.headers.get("Authorization", "")
        return auth[7:] if auth.startswith("Bearer ") and len(auth) > 7 else None

    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")

    def do_GET(self):
        path = self.path.split("?")[0]
        if path == "/api/app/config":
            return self.answer(200, DATA["config"])
        if path == "/api/app/prices":
            return self.answer(200, {"aud": DATA["prices"]})
        m = re.fullmatch(r"/api/public/driver/([^/]+)", path)
        if m:
            d = next((d for d in DATA["drivers"] if d["slug"] == m.group(1)), None)
            if d is None:
                return self.answer(404, {"error": "No driver has that link."})
            return self.answer(200, {"driver": public(d), "estimates": {k: DATA["config"][k] for k in ("uber", "didi")}})
        if path == "/api/rides":
            key = self.key()
            if key is None:
                return self.answer(401, {"error": "Missing rider key."})
            for r in DATA["rides"]:
                r.setdefault("riderKey", key)
            rides = [shown(r) for r in DATA["rides"] if r.get("riderKey") == key and not r.get("hidden")]
            return self.answer(200, {"rides": rides, "banned": key in DATA.get("banned", [])})
        self.answer(404, {"error": "Not found."})

    def do_POST(self):
        if self.path != "/api/rides":
            return self.answer(404, {"error": "Not found."})
        key = self.key()
        self.answer(*(create(key, self.body()) if key else (401, {"error": "Missing rider key."})))

    def do_PATCH(self):
        if self.path != "/api/rides":
            return self.answer(404, {"error": "Not found."})
        key = self.key()
        self.answer(*(act(key, self.body()) if key else (401, {"error": "Missing rider key."})))

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
