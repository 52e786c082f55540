/*
 * Answers ad-hoc command requests: onPacket casts each incoming stanza to a CommandPacket and
 * passes it to handleRequest, which acts only on REQUEST packets. A request without a session id
 * starts a new session for a registered command node under a random 15-character id. A request
 * with a session id is looked up in the manager's executingCommands map, checked for age and for
 * an allowed action, and then moved forward, completed, stepped back or cancelled. Every branch
 * replies with one packet addressed to the sender, carrying the request's packet id and node, sent
 * through the manager's connection.
 */
package max;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.XMPPException;

public class SessionPacketHandler implements IncomingPacketListener {

    /**
     * The manager that holds the command registry, the running sessions and the connection;
     * onPacket hands it to handleRequest for each packet.
     */
    public final CommandManager session;

    public SessionPacketHandler(CommandManager session) {
        this.session = session;
    }

    @Override
    public void onPacket(XmppStanza packet) {
        // The cast expects every packet delivered to this listener to be a CommandPacket; any
        // other stanza type throws ClassCastException here.
        CommandPacket iqPacket = (CommandPacket) packet;
        FormPayload form = null;

        CommandManager manager = this.session;
        handleRequest(manager, iqPacket, form);
    }



    public void handleRequest(
            CommandManager manager,
            CommandPacket packet,
            FormPayload form) {

        CommandData.Status completed = CommandData.Status.completed;
        CommandData.Status canceled = CommandData.Status.canceled;
        CommandData.Action cancel = CommandData.Action.cancel;
        XMPPError.Type cancelCode = XMPPError.Type.CANCEL;

        // Packets of any type other than REQUEST get no reply at all.
        if (packet.getType() == IqPacket.Type.REQUEST) {
            // The reply reuses the request's packet id and node, so the requester can match the
            // answer to its IQ request.
            CommandPacket response = new CommandPacket();
            response.setTo(packet.getFrom());
            response.setPacketID(packet.getPacketID());
            response.node = packet.node;

            packet.getTo();
            String sessionId = packet.sessionId;
            String commandNode = packet.node;

            // No session id means the requester is starting a command; an unregistered node is
            // answered with item_not_found and no session is created.
            if (sessionId == null) {
                if (manager.commands.containsKey(commandNode)) {
                    // Fresh random 15-character session id; it is returned to the requester in the
                    // RESULT and used as the key for later requests.
                    String sid = StringHelper.randomString(15);
                    try {
                        manager.createCommand(commandNode, sid);
                    } catch (XMPPException xe) {
                        XMPPError error = xe.getXMPPError();

                        // Only a CANCEL-type error drops the new session id from executingCommands
                        // and marks the reply canceled. Other error types leave any entry in
                        // place. Both cases send the error IQ and stop.
                        if (cancelCode.equals(error.type)) {
                            response.status = canceled;
                            manager.executingCommands.remove(sid);
                        }

                        response.setType(IqPacket.Type.ERROR);
                        response.setError(error);
                        manager.connection.sendPacket(response);
                        xe.printStackTrace(System.err);
                        return;
                    }
                    // the command was created: report the new session as executing
                    response.setType(IqPacket.Type.RESULT);
                    response.sessionId = sid;
                    response.status = CommandData.Status.executing;
                    manager.connection.sendPacket(response);
                } else {
                    XMPPError error =
                        new XMPPError(XMPPError.Condition.item_not_found);
                    response.setType(IqPacket.Type.ERROR);
                    response.setError(error);
                    manager.connection.sendPacket(response);
                }
            } else {
                // An unknown or already removed session id is answered with bad_request and
                // badSessionid.
                RunningCommand command = manager.executingCommands.get(sessionId);
                if (command == null) {
                    manager.respondError(response,
                            XMPPError.Condition.bad_request,
                            CommandData.ErrorCondition.badSessionid);
                } else if (System.currentTimeMillis() - command.createdAt > 120000L) {
                    // Sessions older than 120000 ms (two minutes) since createdAt are discarded
                    // and answered with not_allowed and sessionExpired. For example, a session
                    // created 130 s ago gives 130000 > 120000 and expires; at exactly 120000 it is
                    // still accepted.
                    manager.executingCommands.remove(sessionId);
                    manager.respondError(response,
                            XMPPError.Condition.not_allowed,
                            CommandData.ErrorCondition.sessionExpired);
                } else {
                    // Locking the RunningCommand serialises concurrent requests on one session, so
                    // the stage counter and the data swap below do not interleave.
                    synchronized (command) {
                        CommandData remoteCommand = command.data;

                        CommandData.Action action = packet.action;

                        // cancel is always accepted; any other action must appear in the actions
                        // of the command's current data, which is the response sent for the
                        // previous step.
                        boolean allowed = remoteCommand.actions.contains(action) ||
                                cancel.equals(action);

                        if (!allowed) {
                            manager.respondError(response,
                                    XMPPError.Condition.bad_request,
                                    CommandData.ErrorCondition.badAction);
                        } else {
                            try {
                                response.setType(IqPacket.Type.RESULT);
                                response.sessionId = command.sessionId;
                                // The response becomes the command's data before the step runs, so
                                // the allowed-action check on the next request reads this
                                // response.
                                command.data = response;

                                // next: the stage is incremented before next() runs. The status is
                                // chosen afterwards: completed if that stage is the last one,
                                // executing otherwise.
                                if (CommandData.Action.next.equals(action)) {
                                    command.incrementStage();
                                    command.next(new FormAnswer(form));
                                    if (command.isLastStage()) {
                                        // last stage: report the session as completed
                                        response.status = completed;
                                    } else {
                                        response.status = CommandData.Status.executing;
                                    }
                                } else if (CommandData.Action.complete.equals(action)) {
                                    // complete: the stage is incremented and the session is
                                    // removed after complete() returns, so later requests with
                                    // this id get badSessionid.
                                    command.incrementStage();
                                    command.complete(new FormAnswer(form));
                                    response.status = completed;
                                    manager.executingCommands.remove(sessionId);
                                } else if (CommandData.Action.prev.equals(action)) {
                                    // prev: the stage is decremented before previous() runs, and
                                    // no status is set on the reply.
                                    command.stage--;
                                    command.previous();
                                } else if (cancel.equals(action)) {
                                    command.cancel();
                                    response.status = canceled;
                                    manager.executingCommands.remove(sessionId);
                                }

                                // The RESULT is sent only if the step returned normally; an
                                // XMPPException skips this line and sends an error reply instead.
                                manager.connection.sendPacket(response);
                            } catch (XMPPException xe) {
                                XMPPError error = xe.getXMPPError();

                                // The same rule as for a failed creation: only CANCEL-type errors
                                // end the session.
                                if (cancelCode.equals(error.type)) {
                                    response.status = canceled;
                                    manager.executingCommands.remove(sessionId);
                                }

                                response.setType(IqPacket.Type.ERROR);
                                response.setError(error);
                                manager.connection.sendPacket(response);
                                xe.printStackTrace(System.err);
                            }
                        }
                    }
                }
            }
        }
    }
}
