// A stand-in for the radio's chat server: Socket.IO on a plain Node http server, for local runs
// and tests. It relays chat messages to every client, checks the admin password, which comes
// from the environment (ADMIN_PASSWORD; with none set, no one is admin), and stores uploaded files
// (POST /upload) in stubs/uploads, serving them back under GET /uploads/<name>.
const fs = require('fs');
const http = require('http');
const path = require('path');
const { Server } = require('socket.io');

const adminPassword = process.env.ADMIN_PASSWORD || '';
const isAdminPassword = (pass) => adminPassword !== '' && pass === adminPassword;

const uploads = path.join(__dirname, 'uploads');
fs.mkdirSync(uploads, { recursive: true });

function sizeText(bytes) {
  if (bytes < 1024) return `${bytes} B`;
  if (bytes < 1024 * 1024) return `${Math.round(bytes / 1024)} KB`;
  return `${(bytes / 1024 / 1024).toFixed(1)} MB`;
}

// The part of a multipart/form-data body named `file`: its file name and bytes.
function filePart(body, contentType) {
  const boundary = Buffer.from('--' + /boundary="?([^";]+)"?/.exec(contentType || '')[1]);
  let start = body.indexOf(boundary);
  while (start !== -1) {
    const next = body.indexOf(boundary, start + boundary.length);
    if (next === -1) break;
    const headerEnd = body.indexOf('\r\n\r\n', start);
    const headers = body.subarray(start, headerEnd).toString('utf8');
    const name = /filename="([^"]*)"/.exec(headers);
    if (/name="file"/.test(headers) && name) {
      return { fileName: name[1], data: body.subarray(headerEnd + 4, next - 2) };
    }
    start = next;
  }
  return null;
}

const server = http.createServer((req, res) => {
  if (req.method === 'POST' && req.url === '/upload') {
    const chunks = [];
    req.on('data', (chunk) => chunks.push(chunk));
    req.on('end', () => {
      let part = null;
      try {
        part = filePart(Buffer.concat(chunks), req.headers['content-type']);
      } catch (e) {}
      if (!part) {
        res.writeHead(400);
        return res.end();
      }
      const stored = `${Date.now()}-${++count}-${path.basename(part.fileName)}`;
      fs.writeFileSync(path.join(uploads, stored), part.data);
      res.writeHead(200, { 'Content-Type': 'application/json' });
      res.end(JSON.stringify({
        url: `http://${req.headers.host}/uploads/${encodeURIComponent(stored)}`,
        fileName: part.fileName,
        fileSize: sizeText(part.data.length),
      }));
    });
  } else if (req.method === 'GET' && req.url.startsWith('/uploads/')) {
    const file = path.join(uploads, path.basename(decodeURIComponent(req.url.slice(9))));
    if (!fs.existsSync(file)) {
      res.writeHead(404);
      return res.end();
    }
    res.writeHead(200);
    fs.createReadStream(file).pipe(res);
  } else {
    res.writeHead(404);
    res.end();
  }
});
const io = new Server(server);
let count = 0;

// Sends a received message to every client with id and time added and adminPass left out.
function relay(data) {
  const { adminPass, ...message } = data || {};
  const now = new Date();
  const pad = (n) => String(n).padStart(2, '0');
  io.emit('message', {
    ...message,
    id: `${Date.now()}-${++count}`,
    time: `${pad(now.getHours())}:${pad(now.getMinutes())}`,
    isAdmin: isAdminPassword(adminPass),
  });
}

io.on('connection', (socket) => {
  socket.on('message', relay);
  socket.on('message_with_file', relay);
  socket.on('admin_login', (data, ack) => {
    if (typeof ack === 'function') ack({ success: isAdminPassword(data && data.password) });
  });
});

const port = Number(process.env.PORT) || 3000;
server.listen(port, '127.0.0.1', () => console.log(`chat server stand-in on http://127.0.0.1:${port}`));
