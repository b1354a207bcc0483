// Stand-in for the measurement service's consent component.
package unnamed;

public class ConsentManager extends ServiceComponent {
    public ConsentManager(MeasurementService service) {
        super(service);
    }
}
