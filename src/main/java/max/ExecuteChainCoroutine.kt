package max

/**
 * Suspend block that proceeds the interceptor chain held in [chain] with [request].
 */
fun executeChainCoroutine(chain: ey2<zr>, request: mt): suspend (Any?) -> Any? = {
    chain.l.c(request)
}
