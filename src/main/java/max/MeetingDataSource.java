/*
 * Gives a class descriptor and two descriptor scopes, invitees and meetings.
 */
package max;

public interface MeetingDataSource extends DescriptorNode {
    ClassDescriptor getDescriptor();

    DescriptorScope getInvitees();

    DescriptorScope getMeetings();
}
