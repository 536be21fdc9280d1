#!/bin/bash
# Stand-in for the product's PrepareBGServer script: registers server processes of a context in the
# Orbix stand-in's implementation repository (standin.orbix.OrbixAdmin in place of itadmin), each as the
# executable ManagementServer, ApplicationServer, LicenseManager or TPAManager of this directory (stand-ins),
# started in this directory with the Java settings (CP, JAVA, NS_PORT, ORBIX_PORT) as its environment,
# makes their configuration scopes, enters their databases in the context's ptserver.cfg and creates the
# naming context <ctx>.
#   PrepareBGServer.sh -fi [-Server MS|AS|LM|TPA] -ServerContext <ctx> [-ProcessNumber <n>] [-DBConfigFile <file>]
#                      [-DomainName <domain>] [-NLLogPath <dir>] -f [-d]
# Without -Server: the ManagementServer, the ApplicationServer of each database in ptserver.cfg, and the
# TPAManager if the context has its TPA environment.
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
[ -n "$CTX" ] || { echo "usage: $0 -fi [-Server MS|AS|LM|TPA] -ServerContext <ctx> [-ProcessNumber <n>] -f" >&2; exit 2; }
CFG=${CFG:-$SQS/config/$CTX/ptserver.cfg}
mkdir -p "$(dirname "$CFG")" "$SQS/data/$CTX/nl-logs" && touch "$CFG" || exit 1

# register <process name> <server arguments> [<database name in ptserver.cfg> <database directory>];
# the executable is the process name up to its first dot
register() {
	[ -z "$3" ] || grep -qF "[databases\\$3]" "$CFG" || printf '\n[databases\\%s]\nname=%s\n' "$3" "$4" >> "$CFG"
	set -- "SQS.$CTX.Server.$1" "$PWD" "CP=$CP" "JAVA=$JAVA" "NS_PORT=$NS_PORT" "ORBIX_PORT=$ORBIX_PORT" "$PWD/${1%%.*}" \
		-ServerContext "$CTX" $2 -DataDir "$SQS/data" -ConfigDir "$SQS/config" -NLConfigPath "$SQS/etc"
	orbix_admin create-scope "$1" && { orbix_admin add-process "$@" || { orbix_admin remove-process "$1" && orbix_admin add-process "$@"; }; }
}
ms() { register ManagementServer "" "ManagementDB_$CTX" "$SQS/data/$CTX/Repository/ManagementServer/base"; }
as() { register "ApplicationServer.$1" "-ProcessNumber $1" "ApplicationDB_$CTX$1" "$SQS/data/$CTX/Repository/ApplicationServer/base-$1"; }
tpa() { register "TPAManager.$1" "-ProcessNumber $1"; }

case "$SERVER" in
"") ms && for n in $(sed -n "s/^\[databases\\\\ApplicationDB_$CTX\([0-9]*\)\]/\1/p" "$CFG"); do as "$n" || exit 1; done \
	&& { [ ! -d "$SQS/data/$CTX/tpa" ] || tpa 0001; } ;;
MS) ms ;;
AS) as "${NUMBER:-0001}" ;;
LM) register "LicenseManager.${NUMBER:-0001}" "-ProcessNumber ${NUMBER:-0001}" ;;
TPA) tpa "${NUMBER:-0001}" ;;
*) echo "no stand-in for server type $SERVER" >&2; exit 1 ;;
esac || exit 1
"$JAVA" -cp "$CP" $ORB_REFS standin.server.PlatoServer -ServerContext "$CTX" -Prepare
