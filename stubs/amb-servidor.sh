#!/usr/bin/env bash
# Engega el servidor de prova (stubs/SchoolServer.java) al port 8765, on apunta comunicapp.server
# (pom.xml), executa l'ordre donada i atura el servidor.
cd "$(dirname "$0")/.."
java stubs/SchoolServer.java 8765 & servidor=$!
trap 'kill $servidor 2>/dev/null' EXIT
for i in $(seq 150); do (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null && break; sleep 0.2; done
"$@"
