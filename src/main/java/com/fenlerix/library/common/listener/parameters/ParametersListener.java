/*
 * Single callback receiving a list of ParameterModel entries in one call.
 */
package com.fenlerix.library.common.listener.parameters;

import com.fenlerix.library.common.model.parameters.ParameterModel;

import java.util.List;

public interface ParametersListener {
    void on_parameters( List<ParameterModel> parameterModels );
}
