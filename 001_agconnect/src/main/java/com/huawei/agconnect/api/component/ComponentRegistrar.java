package com.huawei.agconnect.api.component;

import java.util.List;

/**
 * Components Registrar
 */
public interface ComponentRegistrar {
    /**
     * get all registered components
     *
     * @return returns a list of components
     */
    List<Component<?>> getComponents();
}
