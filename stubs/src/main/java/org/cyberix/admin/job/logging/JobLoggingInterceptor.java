// Stand-in for the billing platform: the job logging interceptor lets the call through.
package org.cyberix.admin.job.logging;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class JobLoggingInterceptor {

    @AroundInvoke
    public Object aroundInvoke(InvocationContext context) throws Exception {
        return context.proceed();
    }
}
