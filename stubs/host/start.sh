#!/usr/bin/env bash
# Stand-in for the device (stubs/host), the README's start command: builds the app and runs it under
# Robolectric through stubs/host/Walk.kt, with the server stand-in on 127.0.0.1:8089, following the
# walk given as the first argument: steps separated by " ; " (tap:, type:, back, wait:, png:, see
# Walk.kt). Further arguments go to Maven (e.g. -o). Example:
#   bash stubs/host/start.sh 'type:phone=081234567890 ; tap:Masuk ; wait:500 ; png:target/walk/home.png'
set -euo pipefail
cd "$(dirname "$0")/../.."
# png: needs Robolectric's native graphics (its x86_64 library; the pinned nativeruntime has no Arm one)
graphics=LEGACY; case "${1:-}" in *png:*) graphics=NATIVE;; esac
exec mvn -q -B test -Dtest=Walk -Dwalk="${1:-}" -Drobolectric.graphicsMode=$graphics "${@:2}"
