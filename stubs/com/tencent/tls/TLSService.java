// Stand-in for Tencent TLS's TLSService: the app only declares a field of this type (not the real service).
package com.tencent.tls;

public class TLSService {
}
