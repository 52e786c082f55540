/*
 * Contract for turning an event record into another and a controller host into a registration
 * result.
 */
package max;

public interface CallStateFactory {

    EventRecord makeSession(EventRecord session);

    RegistrationResult makeController(ControllerHost controllerHost);
}
