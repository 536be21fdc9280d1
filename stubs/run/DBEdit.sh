#!/bin/bash
# Stand-in for the product's offline database tool DBEdit (also called as ./DBEdit): enters a UDA change in
# the journal DBEdit.journal of the database directory, which the stand-in server takes over when it next
# reads the workspace's UDAs.
#   DBEdit.sh -fi -f -NoContext -DBName <dir> -Command CreateUDA|RenameUDA -Workspace <ws> -Entity <entity>
#             [-Type <type>] -UDAName <name> [-UDADefaultValue <value>] [-NewName <name>]
while [ $# -gt 1 ]; do
	case "$1" in
	-DBName | -Command | -Workspace | -Entity | -Type | -UDAName | -UDADefaultValue | -NewName)
		V=${2#\"}; V=${V%\"}; [ "${V:0:2}" = -- ] && V=${V:1}
		declare "${1#-}=$V"; shift ;;
	esac
	shift
done
[ -d "$DBName" ] || { echo "no database $DBName" >&2; exit 1; }
case "$Command" in
CreateUDA) [ -n "$Type" ] && printf '%s\t%s\t%s\t%s\t%s\t%s\n' "$Command" "$Workspace" "$Entity" "$Type" "$UDAName" "$UDADefaultValue" ;;
RenameUDA) [ -n "$NewName" ] && printf '%s\t%s\t%s\t%s\t%s\n' "$Command" "$Workspace" "$Entity" "$UDAName" "$NewName" ;;
*) false ;;
esac >> "$DBName/DBEdit.journal" || { echo "usage: $0 -DBName <dir> -Command CreateUDA|RenameUDA ..." >&2; exit 2; }
echo "$Command $UDAName of $Entity in workspace $Workspace entered in $DBName"
