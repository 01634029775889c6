/*
 * Writes the login of the user accepting the form, and that user's full name, into the form's
 * process context map. The first custom parameter gives the variable id for the login and the
 * second gives the id for the full name. The same context map is returned.
 */
package com.valdador.util.extension.P9001.setters;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.util.FinderFactory;

import java.util.Map;

@Setter(description = "Setter ustawia login oraz imie i nazwisko w polach z parametru ",
        parameters = { "pole loginu", 
                       "pole imienia i nazwiska",})
public class SetCurrentUser  implements VariablesSetter {

	@Override
	public Map<String, Object> set(
					AcceptanceActivityForm acceptanceActivityForm,
					CustomParameter... customParameters) {
		
		Map<String, Object> mProcessMap = acceptanceActivityForm.getProcessContext();
		String sLoginId = customParameters[0].getId();
		String sNazwaUzytkownikaId = customParameters[1].getId();
		
		String sLogin = acceptanceActivityForm.getUserId();
		UserFinder userFinder = FinderFactory.getUserFinder();
		// The full name comes from a lookup by the form's user id, so that login must match an
		// existing user name.
		User user = userFinder.findByUserName(sLogin);
		mProcessMap.put(sLoginId, sLogin);
		mProcessMap.put(sNazwaUzytkownikaId, user.getFullName());
		return mProcessMap;
	}

}
