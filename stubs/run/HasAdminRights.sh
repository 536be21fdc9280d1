#!/bin/bash
# Stand-in for the product's HasAdminRights script: exit code 0 if the user has administrator rights on
# this host (root, or member of the group sudo, wheel or admin), else 1.
[ "$(id -u)" = 0 ] || id -nG | grep -qwE 'sudo|wheel|admin'
