-- Chat server for the start command and the tests: Debian's prosody on loopback only, holding one
-- account per provider-replacement account (stubs/xmpp/run.sh). Paths are filled in by run.sh.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
daemonize = false
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
certificates = "@DIR@"
log = { info = "@DIR@/prosody.log" }
run_as_root = true
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
modules_enabled = {
    "disco"; "roster"; "saslauth"; "tls"; "private"; "vcard_legacy"; "ping"; "time"; "version";
    "carbons"; "smacks"; "blocklist"; "lastactivity"; "offline";
}
modules_disabled = { "s2s" }
plugin_paths = { "@HERE@" }
VirtualHost "localhost"
    ssl = { key = "@DIR@/localhost.key"; certificate = "@DIR@/localhost.crt" }
-- Stand-in for the provider's SMS gateway: <number>@sms.localhost is the phone number's SMS inbox
-- (one account per test account's number), where the app's SMS-over-chat messages arrive.
VirtualHost "sms.localhost"
    ssl = { key = "@DIR@/localhost.key"; certificate = "@DIR@/localhost.crt" }
Component "conference.localhost" "muc"
    modules_enabled = { "muc_mam"; "muc_owner_items" }
Component "files.localhost" "proxy65"
    proxy65_address = "127.0.0.1"
    proxy65_ports = { 5000 }
