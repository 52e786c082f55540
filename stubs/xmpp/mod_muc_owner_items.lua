-- Addition to prosody's group chat, for the app's chat library (Smack 3.2.1): Smack lists, grants
-- and revokes owners and admins with items in the muc#owner namespace (XEP-0045's older form; the
-- owner and admin lists have since moved to muc#admin, where prosody serves them). Such a query is
-- handled as its muc#admin form and answered in the namespace it came in; room configuration forms
-- and room destruction stay with prosody.
local jid_bare = require "util.jid".bare;
local mod_muc = module:depends("muc");
local owner_ns, admin_ns = "http://jabber.org/protocol/muc#owner", "http://jabber.org/protocol/muc#admin";

local function affiliation_items(event)
	local stanza = event.stanza;
	local item = stanza.tags[1]:get_child("item");
	if not (item and item.attr.affiliation) then return; end
	local room = mod_muc.get_room_from_jid(jid_bare(stanza.attr.to));
	if not room then return; end
	stanza.tags[1].attr.xmlns = admin_ns;
	local origin = { send = function (reply)
		if reply.tags[1] and reply.tags[1].attr.xmlns == admin_ns then reply.tags[1].attr.xmlns = owner_ns; end
		return event.origin.send(reply);
	end };
	if stanza.attr.type == "get" then
		return room:handle_admin_query_get_command(origin, stanza);
	end
	return room:handle_admin_query_set_command(origin, stanza);
end

module:hook("iq-get/bare/"..owner_ns..":query", affiliation_items, 10);
module:hook("iq-set/bare/"..owner_ns..":query", affiliation_items, 10);
