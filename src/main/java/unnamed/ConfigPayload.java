/*
 * Empty serializable job payload; ConfigUpdateJobRunner.addJob casts each job to it.
 */
package unnamed;

import java.io.Serializable;

public final class ConfigPayload implements Serializable {
	
	private static final long serialVersionUID = 4759403049936792257L;

}
