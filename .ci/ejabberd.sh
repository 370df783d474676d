#!/usr/bin/env bash
# Installs (if missing) and starts Debian's ejabberd as the app's XMPP chat server, as root, idempotently:
# config .ci/ejabberd.yml (domain "domainname", 127.0.0.1:5222, STARTTLS, in-band registration, MUC at
# conference.domainname), a self-signed test certificate for "domainname" that the JVM's cacerts trusts.
set -euo pipefail
cd "$(dirname "$0")"
command -v ejabberdctl >/dev/null || { apt-get update; apt-get install -y ejabberd; }
PEM=/etc/ejabberd/domainname.pem
restart=0
if [ ! -s $PEM ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=domainname \
        -addext subjectAltName=DNS:domainname,DNS:conference.domainname -keyout $PEM.key -out $PEM.crt 2>/dev/null
    cat $PEM.key $PEM.crt > $PEM; rm $PEM.key $PEM.crt; chown ejabberd: $PEM; chmod 600 $PEM
    restart=1
fi
openssl x509 -in $PEM -out /tmp/domainname.crt
keytool -delete -cacerts -storepass changeit -alias domainname-xmpp >/dev/null 2>&1 || true
keytool -importcert -noprompt -cacerts -storepass changeit -alias domainname-xmpp -file /tmp/domainname.crt >/dev/null 2>&1
if ! cmp -s ejabberd.yml /etc/ejabberd/ejabberd.yml; then
    install -m 644 ejabberd.yml /etc/ejabberd/ejabberd.yml
    restart=1
fi
if [ $restart = 1 ] && ejabberdctl status >/dev/null 2>&1; then
    ejabberdctl stop >/dev/null; ejabberdctl stopped >/dev/null
fi
ejabberdctl status >/dev/null 2>&1 || { ejabberdctl start; ejabberdctl started; }
