// Stand-in for the billing platform: the performance interceptor lets the call through.
package org.cyberix.interceptor;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class PerformanceInterceptor {

    @AroundInvoke
    public Object aroundInvoke(InvocationContext context) throws Exception {
        return context.proceed();
    }
}
