#!/bin/bash
# Starts the chat server, then runs the app's launcher activity under Robolectric (its host
# here) against the back-end replacement, which the run starts in-process; prints the screen
# that the app reaches.
cd "$(dirname "$0")" || exit 1
bash chat-server/start.sh && mvn -B -q test -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E "Screen reached|FAIL|Tests run"
