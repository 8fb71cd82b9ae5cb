// Stand-in for the billing platform: looks a service up in the container by the simple name of its class.
package org.cyberix.commons.utils;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;

public class EjbUtils {

    public static Object getServiceInterface(String serviceInterfaceName) {
        BeanManager beanManager = CDI.current().getBeanManager();
        for (Bean<?> bean : beanManager.getBeans(Object.class, Any.Literal.INSTANCE)) {
            if (bean.getBeanClass().getSimpleName().equals(serviceInterfaceName)) {
                return beanManager.getReference(bean, bean.getBeanClass(), beanManager.createCreationalContext(bean));
            }
        }
        return null;
    }
}
