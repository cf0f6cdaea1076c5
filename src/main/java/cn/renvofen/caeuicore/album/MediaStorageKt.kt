package cn.renvofen.caeuicore.album
