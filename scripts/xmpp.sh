# Sourced by scripts/test and scripts/app: starts Debian's prosody on a free loopback port with
# stubs/xmpp/prosody.cfg.lua; sets XMPP_PORT and stop_xmpp.
XMPP_PORT=${XMPP_PORT:-15222}
while (echo >/dev/tcp/127.0.0.1/$XMPP_PORT) 2>/dev/null; do XMPP_PORT=$((XMPP_PORT + 1)); done
XMPP_DATA=$(mktemp -d)
XMPP_PORT=$XMPP_PORT PROSODY_DATA=$XMPP_DATA prosody --config "$PWD/stubs/xmpp/prosody.cfg.lua" -F >"$XMPP_DATA/prosody.log" 2>&1 &
XMPP_PID=$!
stop_xmpp() {
  kill $XMPP_PID 2>/dev/null
  for _ in $(seq 50); do kill -0 $XMPP_PID 2>/dev/null || break; sleep 0.1; done
  rm -rf "$XMPP_DATA"
}
for _ in $(seq 100); do
  if grep -q "Failed to open server port" "$XMPP_DATA/prosody.log"; then cat "$XMPP_DATA/prosody.log"; stop_xmpp; exit 1; fi
  grep -q "Activated service 'c2s' on \[127.0.0.1\]:$XMPP_PORT" "$XMPP_DATA/prosody.log" && (echo >/dev/tcp/127.0.0.1/$XMPP_PORT) 2>/dev/null && break
  sleep 0.1
done
echo "prosody on 127.0.0.1:$XMPP_PORT"
