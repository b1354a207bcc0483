/*
 * Runnable that sends one event through a ServiceClient's remote service, with or without its
 * payload, and then notifies the client that the event was sent.
 */
package unnamed;

import java.util.Objects;

public final class EventSendTask implements Runnable
{
    public final EventRequest event;
    public final boolean discardPayload;
    public final EventPayload payload;
    public final ServiceClient service;
    
    public EventSendTask(final ServiceClient service, final boolean flag, final EventRequest event, final boolean discardPayload, final EventPayload payload, final String s) {
        this.event = event;
        this.discardPayload = discardPayload;
        this.payload = payload;
        this.service = Objects.requireNonNull(service);
    }
    
    @Override
    public final void run() {
        final RemoteService remote = service.getService();
        // When getService returns null, the event is dropped with an error log and onEventSent is
        // not called.
        if (remote == null) {
            service.owner.getLogger().errors().log("Discarding data. Failed to send event to service");
            return;
        }
        NullChecks.checkNotNull(event);
        // With discardPayload set, null replaces the payload, so only the event is sent.
        service.sendEvent(remote, this.discardPayload ? null : this.payload, event);
        service.onEventSent();
    }
}
