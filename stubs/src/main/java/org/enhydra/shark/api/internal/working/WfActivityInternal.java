// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.working;

import org.enhydra.shark.api.client.wfmodel.WfActivity;

public interface WfActivityInternal extends WfActivity {
}
