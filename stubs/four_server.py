#!/usr/bin/env python3
"""Stand-in for the sign-in server and the deployment endpoint that the dt app uploads to.

Usage: python3 stubs/four_server.py [PORT]   (0 picks a free port; the first line printed
names the port). Accounts come from accounts.json beside this file.

  POST /auth    {username, password} -> 200 {token, thing, subscriptions[{id, label,
                deploymentUrl}]}, or 401
  POST /link    {token, thingId, label, subscriptionId} -> 200 {}, or 401 / 404
  POST /deployments/<subscription>/frames  {device, frames} -> 200 {received}; the frames are
                kept per device, in memory
"""
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'accounts.json')) as f:
    ACCOUNTS = json.load(f)
TOKENS = {}   # token -> username
LABELS = {}   # thing id -> label given at link
FRAMES = {}   # device id -> frames received


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        except ValueError:
            return self.answer(400, {'error': 'not JSON'})
        parts = self.path.strip('/').split('/')
        if parts == ['auth']:
            return self.auth(body)
        if parts == ['link']:
            return self.link(body)
        if len(parts) == 3 and parts[0] == 'deployments' and parts[2] == 'frames':
            return self.frames(parts[1], body)
        self.answer(404, {'error': 'no such path'})

    def auth(self, body):
        account = ACCOUNTS.get(body.get('username'))
        if not account or not body.get('password') or body['password'] != account['password']:
            return self.answer(401, {'error': 'wrong username or password'})
        token = secrets.token_hex(16)
        TOKENS[token] = body['username']
        base = 'http://' + self.headers['Host'] + '/deployments/'
        self.answer(200, {
            'token': token,
            'thing': account['thing'],
            'subscriptions': [dict(s, deploymentUrl=base + s['id']) for s in account['subscriptions']],
        })

    def link(self, body):
        account = ACCOUNTS.get(TOKENS.get(body.get('token')))
        if not account:
            return self.answer(401, {'error': 'unknown token'})
        if body.get('thingId') != account['thing']['id'] or \
                body.get('subscriptionId') not in [s['id'] for s in account['subscriptions']]:
            return self.answer(404, {'error': 'no such thing or subscription'})
        LABELS[body['thingId']] = body.get('label')
        self.answer(200, {})

    def frames(self, subscription, body):
        if not body.get('device') or not isinstance(body.get('frames'), list):
            return self.answer(400, {'error': 'device and frames wanted'})
        kept = FRAMES.setdefault(body['device'], [])
        kept.extend(body['frames'])
        print('upload: %d frames from %s to %s (%d kept)'
              % (len(body['frames']), body['device'], subscription, len(kept)), flush=True)
        self.answer(200, {'received': len(body['frames'])})

    def log_message(self, format, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8040), Handler)
    print('listening on port %d' % server.server_address[1], flush=True)
    server.serve_forever()
