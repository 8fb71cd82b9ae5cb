// Stand-in for the billing platform: gives each injected Logger the name of the bean that receives it.
package org.cyberix.commons.utils;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerProducer {

    @Produces
    public Logger produceLogger(InjectionPoint injectionPoint) {
        return LoggerFactory.getLogger(injectionPoint.getBean() != null ? injectionPoint.getBean().getBeanClass()
                : injectionPoint.getMember().getDeclaringClass());
    }
}
