/*
 * Holds one banner: the image URL, the site URL opened on tap, an active flag and an ordering key.
 * FullScreenImageAdapter loads the image only when attivo is true, opens urlSito only when it is
 * non-empty, and sorts banners ascending by ordine.
 */
package ixtavel.dibepoma.oggetti;

import java.io.Serializable;

public class O_BannerModel implements Serializable {

    public String linkImage;
    public String urlSito;
    public Boolean attivo;
    public int ordine;

    public O_BannerModel(String linkImage, String urlSito, Boolean attivo, int ordine) {
        this.linkImage = linkImage;
        this.urlSito = urlSito;
        this.attivo = attivo;
        this.ordine = ordine;
    }

    public O_BannerModel() {
    }

    public String getLinkImage() {
        return linkImage;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public String getUrlSito() {
        return urlSito;
    }

    public void setUrlSito(String urlSito) {
        this.urlSito = urlSito;
    }

    public Boolean getAttivo() {
        return attivo;
    }

    public void setAttivo(Boolean attivo) {
        this.attivo = attivo;
    }

    public int getOrdine() {
        return ordine;
    }

    public void setOrdine(int ordine) {
        this.ordine = ordine;
    }

}
