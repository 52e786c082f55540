#!/bin/bash
# Starts the chat server (Debian's prosody) on 127.0.0.1:5222 in the background for the start command
# and the tests, with an account <sipUser>@<imDomain> and the login password for each account in
# stubs/provider/data/accounts.json, as provisioning hands them to the app, and an SMS inbox
# <number>@sms.<imDomain> for each account's number (the SMS gateway stand-in).
# Usage: stubs/xmpp/run.sh [workdir]   (stop: kill $(cat <workdir>/prosody.pid))
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=$(mkdir -p "${1:-$here/../../app/target/prosody}" && cd "${1:-$here/../../app/target/prosody}" && pwd)
[ -f "$dir/prosody.pid" ] && kill "$(cat "$dir/prosody.pid")" 2>/dev/null && sleep 1
rm -f "$dir/prosody.pid"
rm -rf "$dir/data"; mkdir -p "$dir/data"
sed "s|@DIR@|$dir|g; s|@HERE@|$here|g" "$here/prosody.cfg.lua" > "$dir/prosody.cfg.lua"
[ -f "$dir/localhost.crt" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
  -keyout "$dir/localhost.key" -out "$dir/localhost.crt" 2>/dev/null
python3 - "$here/../provider/data/accounts.json" <<'PY' | while read -r user host pass; do
import json, sys
for a in json.load(open(sys.argv[1]))["accounts"]:
    print(a["sipUser"], a["imDomain"], a["password"])
    print(a["number"], "sms." + a["imDomain"], a["password"])
PY
  prosodyctl --config "$dir/prosody.cfg.lua" register "$user" "$host" "$pass" >/dev/null
done
nohup prosody --config "$dir/prosody.cfg.lua" > "$dir/stdout.log" 2>&1 &
for _ in $(seq 50); do [ -s "$dir/prosody.pid" ] && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.2; done
echo "prosody did not start; see $dir/prosody.log" >&2; exit 1
