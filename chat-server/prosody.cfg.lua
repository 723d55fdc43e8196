-- Local chat server for runs and tests: plaintext c2s on loopback only, in-band registration.
-- Started by chat-server/start.sh from the project root (data_path is relative to it).
data_path = "target/prosody"
pidfile = "prosody.pid" -- inside data_path
run_as_root = true
daemonize = false
log = { info = "*console" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }
admin_socket = "prosody.sock"
certificates = "." -- none: no TLS on loopback

modules_enabled = { "roster", "saslauth", "register", "disco", "ping", "pep", "smacks", "posix" }
modules_disabled = { "s2s", "tls" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0
storage = "internal"

VirtualHost "localhost"
