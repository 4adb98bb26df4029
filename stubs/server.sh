#!/bin/bash
# Starts or stops the stub server (stubs/server/StubServer.java) on 127.0.0.1:80 and :443.
cd "$(dirname "$0")/.."
state=target/stub-server
case "$1" in
  start)
    mkdir -p $state
    java stubs/server/StubServer.java $state > $state/server.log 2>&1 &
    echo $! > $state/pid
    for i in $(seq 1 60); do
      grep -q listening $state/server.log 2>/dev/null && exit 0
      sleep 1
    done
    cat $state/server.log; exit 1;;
  stop)
    [ -f $state/pid ] && kill "$(cat $state/pid)" 2>/dev/null; rm -f $state/pid;;
esac
