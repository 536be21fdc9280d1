# Settings shared by the stand-in scripts of this directory (sourced, not run): the ports and the data
# directory of stubs/services.sh, the class path, and the sample installation in $SQS ($STANDIN_DIR/sqs).
# Environment: NS_PORT (14000), ORBIX_PORT (14001), STANDIN_DIR (target/standin), ORBIX_DOMAIN (IT_DOMAIN_NAME,
# else "standin"), CP (class path; default target/classes and $STANDIN_DIR/classpath.txt), JAVA (java on the PATH).
REPO=$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)
NS_PORT=${NS_PORT:-14000}
ORBIX_PORT=${ORBIX_PORT:-14001}
STANDIN_DIR=${STANDIN_DIR:-target/standin}
[ "${STANDIN_DIR:0:1}" = / ] || STANDIN_DIR=$REPO/$STANDIN_DIR
ORBIX_DOMAIN=${ORBIX_DOMAIN:-${IT_DOMAIN_NAME:-standin}}
[ -n "$CP" ] || CP=$REPO/target/classes:$(cat "$STANDIN_DIR/classpath.txt")
JAVA=$(readlink -f "$(command -v "${JAVA:-java}")")
SQS=${SQS:-$STANDIN_DIR/sqs}
ORB_REFS="-DORBInitRef.NameService=corbaloc::127.0.0.1:$NS_PORT/NameService -DORBInitRef.IT_Locator=corbaloc::127.0.0.1:$ORBIX_PORT/IT_Locator"
export NS_PORT ORBIX_PORT STANDIN_DIR ORBIX_DOMAIN CP JAVA

# standin.orbix.OrbixAdmin, in place of Orbix's itadmin
orbix_admin() {
	"$JAVA" -cp "$CP" -DORBInitRef.IT_Locator=corbaloc::127.0.0.1:$ORBIX_PORT/IT_Locator standin.orbix.OrbixAdmin "$@"
}
