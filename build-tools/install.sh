#!/usr/bin/env bash
# Installs the tools the build needs beside Maven and the JDK: Debian's aapt, the framework
# resources it links against, and unzip. Returns at once when they are there.
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null \
    && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
apt-get update -qq
apt-get install -y -qq --no-install-recommends aapt android-framework-res unzip
