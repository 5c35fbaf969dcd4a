package com.huawei.agconnect.api.component;

/**
 * manager options
 */
public interface Options {
    /**
     * setOption
     *
     * @param key key
     * @param value value
     */
    void setOption(String key, String value);

    /**
     * get String
     * @param key key
     * @return result
     */
    String getString(String key);

    /**
     * get param value by id
     * @param id id
     * @return result
     */
    String getParamValueById(String id);
}
