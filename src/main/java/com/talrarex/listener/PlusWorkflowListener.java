/*
 * Bootstraps the web application when the servlet context starts and tears it down when it stops,
 * and passes HTTP session creation and destruction to SessionManager. Startup runs these steps in
 * a fixed order: logging, the upgrader, Shark configuration, the Spring web context, PlusWorkflow
 * configuration and the startup hook. Shutdown undoes the main steps in reverse.
 */
package com.talrarex.listener;

import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.SessionManager;
import com.valdador.pwfl.core.PlusworkflowStartupHook;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.upgrade.SystemUpgrader;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.enhydra.shark.Shark;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.util.Log4jWebConfigurer;

public class PlusWorkflowListener extends ContextLoaderListener implements HttpSessionListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			// Logging is set up first so that a failure in any later step reaches the error log in
			// the catch blocks.
			Log4jWebConfigurer.initLogging(event.getServletContext());

			SystemUpgrader upgrader = new SystemUpgrader();
			upgrader.upgrade();
		
			String sharkConfPath = event.getServletContext().getInitParameter("Shark_Conf");
			File sharkConf = new File(sharkConfPath);
			
			// A relative Shark_Conf value is resolved against the web application root by
			// prefixing "/" and calling getRealPath. If the parameter is missing, new File(null)
			// throws NullPointerException, which is logged and rethrown.
			if (!sharkConf.isAbsolute()) {
				sharkConf = new File(event.getServletContext().getRealPath("/" + sharkConfPath));
			}

			Shark.configure(sharkConf);		

			// The Spring web context is created only after Shark is configured, and before the
			// SpringContext bean lookup below.
			initWebApplicationContext(event.getServletContext());
			PlusWorkflow.configure(event.getServletContext());
			
			HookRegistry hr = SpringContext.getBean(HookRegistry.class);
			(hr.invoke(PlusworkflowStartupHook.class)).startup();

		} catch (RuntimeException e) {
			// Failures are logged and then rethrown, so the container still sees startup fail.
			LoggerFactory.getLogger(getClass()).error("",e);
			throw e;
		} catch (Error e) {
			LoggerFactory.getLogger(getClass()).error("",e);
			throw e;
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// PlusWorkflow is shut down before the Spring context closes. Logging stops last so the
		// earlier shutdown steps can still log.
		PlusWorkflow.shutdown();
		super.contextDestroyed(event);
		Log4jWebConfigurer.shutdownLogging(event.getServletContext());
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		SessionManager.onCreate(event);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		SessionManager.onDestroy(event);
	}


}
