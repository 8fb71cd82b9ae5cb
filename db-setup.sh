#!/usr/bin/env bash
# Makes the database of the default settings ready on this machine: installs Debian's postgresql when
# missing, starts it, and creates the role and the database (cyberix / cyberix, database cyberix).
# The tables are created by the platform stand-in the first time it starts.
set -euo pipefail
if ! command -v pg_lsclusters >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
if ! pg_lsclusters -h | grep -q .; then
    pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main
fi
pg_lsclusters -h | while read -r version cluster _; do pg_ctlcluster "$version" "$cluster" start || true; done
sql() { su postgres -c "psql -v ON_ERROR_STOP=1 -tAc \"$1\""; }
[ "$(sql "select 1 from pg_roles where rolname = 'cyberix'")" = 1 ] || sql "create role cyberix login password 'cyberix'"
[ "$(sql "select 1 from pg_database where datname = 'cyberix'")" = 1 ] || sql "create database cyberix owner cyberix"
