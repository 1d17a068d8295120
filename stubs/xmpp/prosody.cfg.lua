-- Debian's prosody as the app's XMPP server on loopback (stand-in for the production server):
-- open in-band registration, no TLS demand, vCards, and a MUC service for groups.
run_as_root = true
local data = ENV_PROSODY_DATA or "/tmp/xmpp-data"
data_path = data
certificates = data
pidfile = data .. "/prosody.pid"
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "roster", "saslauth", "disco", "register", "vcard", "offline" }
c2s_require_encryption = false
allow_registration = true
min_seconds_between_registrations = 0
authentication = "internal_hashed"
log = { info = "*console" }
VirtualHost "localhost"
Component "conference.localhost" "muc"
