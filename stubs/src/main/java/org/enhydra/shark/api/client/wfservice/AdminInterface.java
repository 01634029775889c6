// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

public interface AdminInterface {
	ExecutionAdministration getExecutionAdministration();

	AdminMisc getAdminMisc();

	UserGroupAdministration getUserGroupAdministration();

	PackageAdministration getPackageAdministration();

	DeadlineAdministration getDeadlineAdministration();

	ParticipantMappingAdministration getParticipantMappingAdministration();
}
