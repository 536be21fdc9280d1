#!/bin/bash
# Stand-in for the product's PrepareBGServer script: registers server processes of a context in the
# Orbix stand-in's implementation repository (standin.orbix.OrbixAdmin in place of itadmin), each as the
# executable ManagementServer or ApplicationServer of this directory (stand-ins), started in this
# directory, makes their configuration scopes, enters their databases in the context's ptserver.cfg
# and creates the naming context <ctx>.
#   PrepareBGServer.sh -fi [-Server MS|AS] -ServerContext <ctx> [-ProcessNumber <n>] [-DBConfigFile <file>]
#                      [-DomainName <domain>] [-NLLogPath <dir>] -f [-d]
# Without -Server: the ManagementServer and the ApplicationServer of each database in ptserver.cfg.
# Settings: see standin-env.sh.
cd "$(dirname "$0")" || exit 1
. ./standin-env.sh
while [ $# -gt 0 ]; do
	case "$1" in
	-Server) SERVER=$2; shift ;;
	-ServerContext) CTX=$2; shift ;;
	-ProcessNumber) NUMBER=$(printf '%04d' $((10#$2))); shift ;;
	-DBConfigFile) CFG=$2; shift ;;
	-DomainName | -NLLogPath) shift ;;
	esac
	shift
done
[ -n "$CTX" ] || { echo "usage: $0 -fi [-Server MS|AS] -ServerContext <ctx> [-ProcessNumber <n>] -f" >&2; exit 2; }
CFG=${CFG:-$SQS/config/$CTX/ptserver.cfg}
mkdir -p "$(dirname "$CFG")" "$SQS/data/$CTX/nl-logs" && touch "$CFG" || exit 1

# register <process name> <database name in ptserver.cfg> <database directory> <server arguments>;
# the executable is the process name up to its first dot
register() {
	grep -qF "[databases\\$2]" "$CFG" || printf '\n[databases\\%s]\nname=%s\n' "$2" "$3" >> "$CFG"
	set -- "SQS.$CTX.Server.$1" "$PWD" "$PWD/${1%%.*}" -cp "$CP" $ORB_REFS -ServerContext "$CTX" $4 \
		-DataDir "$SQS/data" -ConfigDir "$SQS/config" -NLConfigPath "$SQS/etc"
	orbix_admin create-scope "$1" && { orbix_admin add-process "$@" || { orbix_admin remove-process "$1" && orbix_admin add-process "$@"; }; }
}
ms() { register ManagementServer "ManagementDB_$CTX" "$SQS/data/$CTX/Repository/ManagementServer/base"; }
as() { register "ApplicationServer.$1" "ApplicationDB_$CTX$1" "$SQS/data/$CTX/Repository/ApplicationServer/base-$1" "-ProcessNumber $1"; }

case "$SERVER" in
"") ms && for n in $(sed -n "s/^\[databases\\\\ApplicationDB_$CTX\([0-9]*\)\]/\1/p" "$CFG"); do as "$n" || exit 1; done ;;
MS) ms ;;
AS) as "${NUMBER:-0001}" ;;
*) echo "no stand-in for server type $SERVER" >&2; exit 1 ;;
esac || exit 1
"$JAVA" -cp "$CP" $ORB_REFS standin.server.PlatoServer -ServerContext "$CTX" -Prepare
