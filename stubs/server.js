// A stand-in for the radio's chat server: Socket.IO on a plain Node http server, for local runs
// and tests. It relays chat messages to every client and checks the admin password, which comes
// from the environment (ADMIN_PASSWORD); with none set, no one is admin.
const http = require('http');
const { Server } = require('socket.io');

const adminPassword = process.env.ADMIN_PASSWORD || '';
const isAdminPassword = (pass) => adminPassword !== '' && pass === adminPassword;

const server = http.createServer((req, res) => {
  res.writeHead(404);
  res.end();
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
  socket.on('admin_login', (data, ack) => {
    if (typeof ack === 'function') ack({ success: isAdminPassword(data && data.password) });
  });
});

const port = Number(process.env.PORT) || 3000;
server.listen(port, '127.0.0.1', () => console.log(`chat server stand-in on http://127.0.0.1:${port}`));
