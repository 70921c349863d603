// Runs with this as the page object of WAE.MessageManager.
// checkMessage() takes the queued messages ({ arguments, type, id[, dst] }, written as JS
// literals by MessageManager.java, so they are evaluated) and calls on<type> of object id,
// or of every object created with the class name dst.
var mm = this;
this.checkMessage = function () {
	var s, msg, h, k, o;
	while ((s = mm.getMessage())) {
		msg = eval("(" + s + ")");
		h = "on" + msg.type;
		if (msg.dst) {
			for (k in wae) {
				o = wae[k];
				if (o && o._name == msg.dst && typeof o[h] == "function") {
					o[h](msg);
				}
			}
		} else if (wae[msg.id] && typeof wae[msg.id][h] == "function") {
			wae[msg.id][h](msg);
		}
	}
};
