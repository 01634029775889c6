/*
 * Acceptance-form setter that builds a comma-separated list of logins from the process context and
 * stores it under osoby_odpowiedzialne_lo. It returns the same context map it read.
 */
package com.valdador.util.extension.P9001.umowy;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.Map;

@Setter(
        description = "opis "
)
public class SetResponseList implements VariablesSetter{

    @Override
    public Map<String, Object> set(AcceptanceActivityForm acceptanceActivityForm, CustomParameter... customParameters) {
        Map<String, Object> mProcessMap = acceptanceActivityForm.getProcessContext();
        // Any exception in this block is caught and ignored, so the context is returned without a
        // new osoby_odpowiedzialne_lo value.
        try {
			String sResult = Tools.getLoginsFromTable(mProcessMap, "dzial_odpowiedzialny_sy","osoba_odpowiedzialna_lo", "um_odpowiedzialny_za_umowe");
			// Semicolons become commas, for example a;b;c turns into a,b,c.
			sResult = sResult.replaceAll(";", ",");
			mProcessMap.put("osoby_odpowiedzialne_lo", sResult);
		} catch (Exception e) {
      //do nothing not log
		}
        return mProcessMap;
    }
}
