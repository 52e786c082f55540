package max;

/** Base of the network configurators (NetworkTtlConfigurator), which do their work on class load. */
public class NetworkConfigurator {
}
