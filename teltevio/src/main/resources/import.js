// Injected in every page of the web module's browser once window.cdrapp (JSImportProxy) is set.
// Reports the image under the mouse (viewport coordinates) and right-clicks on images.
(function () {
    var nextImageId = 1;

    function imageId(img) {
        if (!img.cdrImageId) {
            img.cdrImageId = nextImageId++;
        }
        return img.cdrImageId;
    }

    function isImage(node) {
        return node && node.tagName === 'IMG' && node.src;
    }

    document.addEventListener('mouseover', function (e) {
        if (isImage(e.target)) {
            var r = e.target.getBoundingClientRect();
            cdrapp.onMouseEnterImage(imageId(e.target), e.target.src, Math.round(r.left), Math.round(r.top),
                Math.round(r.right), Math.round(r.bottom), document.body ? document.body.scrollTop : 0);
        }
    }, true);

    document.addEventListener('mouseout', function (e) {
        if (isImage(e.target)) {
            cdrapp.onMouseLeaveImage(imageId(e.target));
        }
    }, true);

    document.addEventListener('contextmenu', function (e) {
        if (isImage(e.target)) {
            e.preventDefault();
            cdrapp.onImageContextMenu(e.target.src, e.clientX, e.clientY);
        }
    }, true);
})();
