// Page side of the bridge, run on each page when it finishes loading.
// The client runs it as eval(decodeURIComponent(<encoded text>)) inside a single-quoted
// javascript: URL, so this file must not hold single quotes or percent signs.
// It puts a plain object over the injected Java helper: wae.create(name) builds page
// objects, kept as wae[id] so that Java can call wae[id].on<Type>(...).
(function () {
	if (wae._java) {
		return;
	}
	var j = wae, w = { _java: j };
	var calls = { "void": "_callV", "int": "_callI", "java.lang.Integer": "_callI",
		"float": "_callF", "java.lang.Float": "_callF",
		"boolean": "_callB", "java.lang.Boolean": "_callB" };
	// the helper methods pages use, with their argument counts
	var fwd = { _log: 1, _methodList: 1, _createobj: 1, _scripts: 1, can: 1, go: 1, state: 0,
		_callV: 3, _callI: 3, _callF: 3, _callB: 3, _callS: 3 };

	function forward(n) {
		w[n] = fwd[n] == 0 ? function () { return j[n](); }
			: fwd[n] == 1 ? function (a) { return j[n](a); }
			: function (a, b, c) { return j[n](a, b, c); };
	}

	function method(o, m, c) {
		o[m] = function () {
			var a = [], i;
			for (i = 0; i < arguments.length; i++) {
				a.push(encodeURIComponent(String(arguments[i])));
			}
			return j[c](o.id, m, a);
		};
	}

	for (var n in fwd) {
		forward(n);
	}

	w.create = function (name) {
		var id = j._createobj(name), o, l, i, s;
		if (id == -1) {
			return null;
		}
		// persistent and singleton objects keep their id: the page already has them
		if (w[id]) {
			return w[id];
		}
		o = { id: id, _name: name };
		l = JSON.parse(String(j._methodList(name)));
		for (i = 0; i + 2 < l.length; i += 3) {
			method(o, l[i], calls[l[i + 2]] || "_callS");
		}
		w[id] = o;
		s = j._scripts(name);
		if (s) {
			new Function(String(s)).call(o);
		}
		return o;
	};

	wae = w;
})();
