#!/bin/sh
# Stand-in for the Mac script that adds the application to the Dock: it only records that it
# ran, in dockadd.log in the working directory.
echo "dockadd.sh ran" >> dockadd.log
