#!/bin/bash
# Starts the local chat server (Debian's prosody) in the background and waits for 127.0.0.1:5222.
# Stop it with: kill $(cat target/prosody/prosody.pid)
cd "$(dirname "$0")/.." || exit 1
mkdir -p target/prosody
PID=target/prosody/prosody.pid
if [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null; then exit 0; fi
nohup prosody --config "$PWD/chat-server/prosody.cfg.lua" -F > target/prosody/prosody.log 2>&1 &
echo $! > $PID
for i in $(seq 1 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then exit 0; fi
  sleep 0.2
done
echo "prosody did not start; see target/prosody/prosody.log" >&2
exit 1
