// The page side of the main screen, shared by value_arabic.html and value_english.html. The app
// adds MyCls (Pluginclass) and activity (MainActivity) to the page, and calls the functions below.
var pictures = [];

function $(id) {
	return document.getElementById(id);
}

function keyboardshown() {
	$("nav").hidden = true;
}

function keyboardhidden() {
	$("nav").hidden = false;
}

function getphotourl(base64) {
	$("photo").src = "data:image/jpeg;base64," + base64;
}

function onPhotoDataSuccess(base64) {
	getphotourl(base64);
}

// The history as Pluginclass writes it: rows end with "?", fields are split by ",".
function getlist() {
	var list = $("history");
	list.innerHTML = "";
	MyCls.getlist().split("?").forEach(function (row) {
		if (row == "") return;
		var fields = row.split(",");
		var item = document.createElement("li");
		item.textContent = fields[6] + " | " + fields[1] + " | " + fields[2];
		item.onclick = function () {
			$("report").textContent = MyCls.getlist(fields[0]).split(",").join(" | ");
		};
		list.appendChild(item);
	});
}

function showPictures() {
	$("pictures").textContent = pictures.join("\n");
}

function addPicture() {
	if ($("picturePath").value != "") pictures.push($("picturePath").value);
	$("picturePath").value = "";
	showPictures();
}

function submitReport() {
	var type = $("type");
	MyCls.submitComplaint(type.value, pictures, type.options[type.selectedIndex].text,
		$("comments").value, $("index").value, "", "(" + $("lat").value + "," + $("lng").value + ")",
		$("source").value, $("cbu").value);
}

function clearForm() {
	$("form").reset();
	$("photo").removeAttribute("src");
	pictures = [];
	showPictures();
}

function showProfile() {
	var profile = MyCls.getlistprofile().split(",");
	$("name").value = profile[0] || "";
	$("email").value = profile[1] || "";
	$("mobile").textContent = profile[2] || "";
}

function switchLanguage(lan, page) {
	MyCls.setLanguage(lan);
	location.href = page;
}

window.onload = function () {
	// A report that waited for registration: "index,comments" and its pictures.
	var stored = MyCls.storedparams();
	if (MyCls.needClear() == "T") {
		clearForm();
		MyCls.clearCommited();
	} else if (stored != "novalue") {
		$("index").value = stored.substring(0, stored.indexOf(","));
		$("comments").value = stored.substring(stored.indexOf(",") + 1);
		for (var i = 0; i < Number(MyCls.getindex()); i++) pictures.push(MyCls.getimage(String(i)));
		showPictures();
	}
	showProfile();
};
