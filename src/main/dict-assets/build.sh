#!/bin/sh
# Builds the dictionary assets src/main/assets/dictIdx.db and abs.zip from the sources beside this script.
set -e
cd "$(dirname "$0")"
rm -f ../assets/dictIdx.db ../assets/abs.zip
mkdir -p ../assets
sqlite3 ../assets/dictIdx.db < dictIdx.sql
sqlite3 ../assets/dictIdx.db VACUUM
zip -qrX ../assets/abs.zip abs
