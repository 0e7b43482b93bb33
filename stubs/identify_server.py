#!/usr/bin/env python3
"""Stand-in for the music recognition service and the Deezer API, servers that can't be had here.

The app's JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT),
so the hosts that the app names stay as they are. It answers from a catalogue: a JSON list of
songs in the recognition service's "music" format, each with a "tone_hz" (the song is "heard"
when the recording's dominant frequency is nearest to it) and an optional "picture" URL.

  POST .../v1/identify   body: 16-bit little-endian mono PCM at 8000 Hz
                         silence -> {"status":{"code":1001,"msg":"No result"}}
                         else    -> {"status":{"code":0,...},"metadata":{"music":[<nearest song>]}}
  GET .../track/<id>     the song whose Deezer track id is <id>:
                         {"contributors":[{"picture_big": <its "picture">}]}, else 404
  GET .../<name>.png     the file <name>.png from the catalogue's folder, else 404

Usage: python3 stubs/identify_server.py CATALOGUE.json [--port PORT]
It prints "listening on 127.0.0.1:PORT" once it is ready (PORT 0 picks a free port).
"""
import argparse
import array
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

SAMPLE_RATE = 8000
SILENCE_PEAK = 100  # of 32767: quieter recordings hold no music


def dominant_frequency(samples):
    """Frequency of the strongest tone, from the zero crossings around the mean."""
    mean = sum(samples) / len(samples)
    crossings = 0
    previous = samples[0] - mean
    for sample in samples[1:]:
        current = sample - mean
        if (previous < 0) != (current < 0):
            crossings += 1
        previous = current
    return crossings / 2 / (len(samples) / SAMPLE_RATE)


def identify(catalogue, body):
    samples = array.array("h")
    samples.frombytes(body[: len(body) // 2 * 2])
    if sys.byteorder == "big":
        samples.byteswap()
    if not samples or max(abs(s) for s in samples) <= SILENCE_PEAK or not catalogue:
        return {"status": {"code": 1001, "msg": "No result", "version": "1.0"}}
    frequency = dominant_frequency(samples)
    song = min(catalogue, key=lambda s: abs(s["tone_hz"] - frequency))
    return {"status": {"code": 0, "msg": "Success", "version": "1.0"},
            "metadata": {"music": [song]}, "result_type": 0}


def deezer_id(song):
    track = ((song.get("external_metadata") or {}).get("deezer") or {}).get("track") or {}
    return str(track["id"]) if "id" in track else None


class Handler(BaseHTTPRequestHandler):
    catalogue = []
    folder = "."

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if urlsplit(self.path).path.endswith("/v1/identify"):
            self.send(200, "application/json", json.dumps(identify(self.catalogue, body)).encode())
        else:
            self.send(404, "text/plain", b"not found")

    def do_GET(self):
        path = urlsplit(self.path).path
        if path.endswith(".png"):
            file = os.path.join(self.folder, os.path.basename(path))
            if os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.send(200, "image/png", f.read())
        elif "/track/" in path:
            track = path.rsplit("/track/", 1)[1]
            for song in self.catalogue:
                if deezer_id(song) == track:
                    answer = {"id": track, "contributors": [{"picture_big": song.get("picture")}]}
                    return self.send(200, "application/json", json.dumps(answer).encode())
        self.send(404, "text/plain", b"not found")

    def send(self, code, content_type, payload):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


def main():
    parser = argparse.ArgumentParser(description="recognition and Deezer stand-in, reached as an HTTP proxy")
    parser.add_argument("catalogue")
    parser.add_argument("--port", type=int, default=8765)
    args = parser.parse_args()
    with open(args.catalogue, encoding="utf-8") as f:
        Handler.catalogue = json.load(f)
    Handler.folder = os.path.dirname(os.path.abspath(args.catalogue))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
