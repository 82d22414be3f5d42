"""Stand-in for the project's CALNETIA web server.

Serves the bin files (stubs/www), the MQN calculation and placeholder pages
for the MQN browser web apps.  Usage: python3 stubs/server.py [port]
"""
import html
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

from rdkit import Chem, RDLogger
from rdkit.Chem import rdMolDescriptors

RDLogger.DisableLog('rdApp.*')
WWW = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'www')
BINS = '/CALNETIA/runCALNETIA.v8/'


class Handler(BaseHTTPRequestHandler):
    def send(self, status, ctype, body):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith(BINS):
            parts = [unquote(p) for p in url.path[len(BINS):].split('/') if p]
            path = os.path.join(WWW, *parts) if parts else WWW
            if (len(parts) != 5 or parts[0] != 'dbases' or parts[2] != 'bins'
                    or any(p in ('.', '..') or '/' in p for p in parts)
                    or not os.path.isfile(path)):
                return self.send(404, 'text/plain', b'not found\n')
            with open(path, 'rb') as f:
                return self.send(200, 'application/gzip', f.read())
        if url.path == '/CALNETIA/mqn':
            smiles = parse_qs(url.query).get('smiles', [''])[0]
            mol = Chem.MolFromSmiles(smiles) if smiles else None
            if mol is None:
                return self.send(400, 'text/plain', b'could not read SMILES\n')
            mqn = ';'.join(str(v) for v in rdMolDescriptors.MQNs_(mol))
            return self.send(200, 'text/plain', mqn.encode())
        page = ('<html><body><p>This server stands in for the MQN browser web apps.</p>'
                '<p>Path: %s</p><p>Query: %s</p></body></html>\n'
                % (html.escape(unquote(url.path)), html.escape(unquote(url.query))))
        self.send(200, 'text/html; charset=utf-8', page.encode())

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
